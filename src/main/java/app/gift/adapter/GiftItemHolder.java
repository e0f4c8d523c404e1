/*
 * Binds one gift pack to a list row and routes taps on it. bind fills each optional view only when
 * the layout has it, and hides the description, image and image count when their data is missing.
 * It hides the note unless a picture was shown. It wires the row and its action button to two
 * private handlers. Both handlers branch on the pack's type string, comparing it
 * case-insensitively with decoded constants, to open a browser, an in-app web page or the detail
 * screen. For the all type, the action button instead copies the card code or shows a search
 * dialog, depending on a download-limit check.
 */
package app.gift.adapter;

import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ralrivia.cctool.app.App;
import com.ralrivia.danke.R;

import app.security.cipher.DateFormatter;
import app.security.cipher.IntentHelper;
import app.text.keys.ParamKeys;
import app.security.cipher.ShareLauncher;
import app.image.ImageLoader2;
import app.web.fragment.WebViewFragment;
import app.gift.detail.GiftDetailFragment;
import app.download.store.DownloadPrefs;
import app.core.common.StringDecoder;
import gift.model.GiftPack;
import app.shared.core.widget.adapter.ViewHolder;

public class GiftItemHolder extends ViewHolder<GiftPack> {
    public GiftItemHolder(View view, RecyclerView.Adapter adapter) {
        super(view, adapter);
    }

    @Override
    public void bind(GiftPack bean, int pos) {
        super.bind(bean, pos);
        TextView tvAction = this.itemView.findViewById(R.id.fragment_gift_item_copy);
        if (tvAction != null) {
            // The label depends on the type: copy code for the all type and review otherwise. The
            // listener is set again on every bind because RecyclerView reuses holders for
            // different items.
            tvAction.setText(this.item.isGiftTypeAll() ? R.string.text_copy_code : R.string.text_review);
            tvAction.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onActionClick(view);
                }
            });
        }
        TextView tvTime = this.itemView.findViewById(R.id.fragment_gift_item_date);
        if (tvTime != null) {
            tvTime.setText(DateFormatter.formatSmartTime(this.item.updateTimeMillis));
        }
        // Unlike the other views, this one is not null-checked, so the layout must contain it.
        TextView titleView = this.itemView.findViewById(R.id.fragment_gift_item_reward);
        titleView.setText(this.item.giftPackName);
        TextView descView = this.itemView.findViewById(R.id.fragment_gift_item_desc);
        if (descView != null) {
            if (TextUtils.isEmpty(this.item.giftPackDescription)) {
                descView.setVisibility(View.GONE);
            } else {
                descView.setText(this.item.giftPackDescription);
                descView.setVisibility(View.VISIBLE);
            }
        }
        // Records whether an image was actually shown. The count and note below depend on it, so
        // they stay hidden when the layout has no image view.
        boolean hasPicture = false;
        ImageView imgView = this.itemView.findViewById(R.id.fragment_gift_item_img);
        if (imgView != null) {
            // Only the first picture is loaded, and the remaining pictures are only counted below.
            if (this.item.staticPics == null || this.item.staticPics.size() <= 0) {
                imgView.setVisibility(View.GONE);
            } else {
                ImageLoader2.loadImageWithOptions(this.item.staticPics.get(0).url, imgView, ImageLoader2.roundedCornerOptions(R.drawable.shape_white_round_10, 10));
                imgView.setVisibility(View.VISIBLE);
                hasPicture = true;
            }
        }
        TextView imgNumView = this.itemView.findViewById(R.id.fragment_gift_item_img_num);
        if (imgNumView != null) {
            if (hasPicture) {
                // For example, a pack with three pictures shows the count string formatted with 3.
                imgNumView.setText(getString(R.string.text_img_num, this.item.staticPics.size()));
                imgNumView.setVisibility(View.VISIBLE);
            } else {
                imgNumView.setVisibility(View.GONE);
            }
        }
        TextView imgLabel = this.itemView.findViewById(R.id.fragment_gift_item_img_label);
        if (imgLabel != null) {
            // The note appears only beside a loaded picture, so it is hidden when either the note
            // or the picture is missing.
            if (TextUtils.isEmpty(this.item.giftPackNote) || !hasPicture) {
                imgLabel.setVisibility(View.GONE);
            } else {
                imgLabel.setText(this.item.giftPackNote);
                imgLabel.setVisibility(View.VISIBLE);
            }
        }
        this.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onRootClick(view);
            }
        });
    }

    /**
     * A blank type, or one matching either of the first two decoded types, falls through to the
     * detail screen by pack id. Any other type opens a browser or an in-app web page with the card
     * code if it matches the next decoded types, and otherwise the tap does nothing.
     */
    private void onRootClick(View view) {
        if (!TextUtils.isEmpty(this.item.giftPackType) && !StringDecoder.decode(new byte[0], new byte[0]).equalsIgnoreCase(this.item.giftPackType) && !StringDecoder.decode(new byte[0], new byte[0]).equalsIgnoreCase(this.item.giftPackType)) {
            if (StringDecoder.decode(new byte[0], new byte[0]).equalsIgnoreCase(this.item.giftPackType)) {
                ShareLauncher.openBrowser(this.context, this.item.giftPackCardCode);
                return;
            } else if (StringDecoder.decode(new byte[0], new byte[0]).equalsIgnoreCase(this.item.giftPackType)) {
                WebViewFragment.launch(this.context, this.item.giftPackCardCode);
                return;
            } else {
                return;
            }
        }
        GiftDetailFragment.openGiftDetail(this.context, this.item.giftPackId);
    }

    private void onActionClick(View copyBtn) {
        // When isLimitReached returns true, the card code is copied, recorded under a key and the
        // counter is bumped. Otherwise an id value is recorded and the search dialog is shown
        // instead of copying.
        if (this.item.isGiftTypeAll()) {
            if (DownloadPrefs.getInstance().isLimitReached()) {
                IntentHelper.copyToClipboard(this.context, this.item.giftPackCardCode, true);
                ParamKeys.setKeyValue(StringDecoder.decode(new byte[0], new byte[0]), StringDecoder.decode(new byte[0], new byte[0]), this.item.giftPackCardCode);
                // The counter is incremented after each copy, so the next isLimitReached call sees
                // the new count.
                DownloadPrefs.getInstance().incrementCount();
                return;
            }
            ParamKeys.setIdValue(StringDecoder.decode(new byte[0], new byte[0]), StringDecoder.decode(new byte[0], new byte[0]));
            App.showGotoSearchDialog(this.context);
        } else if (StringDecoder.decode(new byte[0], new byte[0]).equalsIgnoreCase(this.item.giftPackType)) {
            ShareLauncher.openBrowser(this.context, this.item.giftPackCardCode);
        } else if (StringDecoder.decode(new byte[0], new byte[0]).equalsIgnoreCase(this.item.giftPackType)) {
            WebViewFragment.launch(this.context, this.item.giftPackCardCode);
        } else if (StringDecoder.decode(new byte[0], new byte[0]).equalsIgnoreCase(this.item.giftPackType)) {
            GiftDetailFragment.openGiftDetail(this.context, this.item.giftPackId);
        }
    }
}
