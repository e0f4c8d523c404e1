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
    private View itemView;

    public GiftItemHolder(View view, RecyclerView.Adapter adapter) {
        super(view, adapter);
        this.itemView = view;
    }

    @Override
    public void bind(GiftPack bean, int pos) {
        super.bind(bean, pos);
        TextView tvAction = (TextView) this.itemView.findViewById(R.id.fragment_gift_item_copy);
        if (tvAction != null) {
            tvAction.setText(this.item.isGiftTypeAll() ? R.string.text_copy_code : R.string.text_review);
            tvAction.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    GiftItemHolder.this.onActionClick(view);
                }
            });
        }
        TextView tvTime = (TextView) this.itemView.findViewById(R.id.fragment_gift_item_date);
        if (tvTime != null) {
            tvTime.setText(DateFormatter.formatSmartTime(((GiftPack) this.item).updateTimeMillis));
        }
        TextView titleView = (TextView) this.itemView.findViewById(R.id.fragment_gift_item_reward);
        titleView.setText(((GiftPack) this.item).giftPackName);
        TextView descView = (TextView) this.itemView.findViewById(R.id.fragment_gift_item_desc);
        if (descView != null) {
            if (TextUtils.isEmpty(((GiftPack) this.item).giftPackDescription)) {
                descView.setVisibility(8);
            } else {
                descView.setText(((GiftPack) this.item).giftPackDescription);
                descView.setVisibility(0);
            }
        }
        boolean hasPicture = false;
        ImageView imgView = (ImageView) this.itemView.findViewById(R.id.fragment_gift_item_img);
        if (imgView != null) {
            if (((GiftPack) this.item).staticPics == null || ((GiftPack) this.item).staticPics.size() <= 0) {
                imgView.setVisibility(8);
            } else {
                ImageLoader2.loadImageWithOptions(((GiftPack) this.item).staticPics.get(0).url, imgView, ImageLoader2.roundedCornerOptions(R.drawable.shape_white_round_10, 10));
                imgView.setVisibility(0);
                hasPicture = true;
            }
        }
        TextView imgNumView = (TextView) this.itemView.findViewById(R.id.fragment_gift_item_img_num);
        if (imgNumView != null) {
            if (hasPicture) {
                imgNumView.setText(getString(R.string.text_img_num, Integer.valueOf(((GiftPack) this.item).staticPics.size())));
                imgNumView.setVisibility(0);
            } else {
                imgNumView.setVisibility(8);
            }
        }
        TextView imgLabel = (TextView) this.itemView.findViewById(R.id.fragment_gift_item_img_label);
        if (imgLabel != null) {
            if (TextUtils.isEmpty(((GiftPack) this.item).giftPackNote) || !hasPicture) {
                imgLabel.setVisibility(8);
            } else {
                imgLabel.setText(((GiftPack) this.item).giftPackNote);
                imgLabel.setVisibility(0);
            }
        }
        this.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                GiftItemHolder.this.onRootClick(view);
            }
        });
    }

    private void onRootClick(View view) {
        if (!TextUtils.isEmpty(((GiftPack) this.item).giftPackType) && !StringDecoder.decode(new byte[0], new byte[0]).equalsIgnoreCase(((GiftPack) this.item).giftPackType) && !StringDecoder.decode(new byte[0], new byte[0]).equalsIgnoreCase(((GiftPack) this.item).giftPackType)) {
            if (StringDecoder.decode(new byte[0], new byte[0]).equalsIgnoreCase(((GiftPack) this.item).giftPackType)) {
                ShareLauncher.openBrowser(this.context, ((GiftPack) this.item).giftPackCardCode);
                return;
            } else if (StringDecoder.decode(new byte[0], new byte[0]).equalsIgnoreCase(((GiftPack) this.item).giftPackType)) {
                WebViewFragment.launch(this.context, ((GiftPack) this.item).giftPackCardCode);
                return;
            } else {
                return;
            }
        }
        GiftDetailFragment.openGiftDetail(this.context, ((GiftPack) this.item).giftPackId);
    }

    private void onActionClick(View copyBtn) {
        if (this.item.isGiftTypeAll()) {
            if (DownloadPrefs.getInstance().isLimitReached()) {
                IntentHelper.copyToClipboard(this.context, ((GiftPack) this.item).giftPackCardCode, true);
                ParamKeys.setKeyValue(StringDecoder.decode(new byte[0], new byte[0]), StringDecoder.decode(new byte[0], new byte[0]), ((GiftPack) this.item).giftPackCardCode);
                DownloadPrefs.getInstance().incrementCount();
                return;
            }
            ParamKeys.setIdValue(StringDecoder.decode(new byte[0], new byte[0]), StringDecoder.decode(new byte[0], new byte[0]));
            App.showGotoSearchDialog(this.context);
        } else if (StringDecoder.decode(new byte[0], new byte[0]).equalsIgnoreCase(((GiftPack) this.item).giftPackType)) {
            ShareLauncher.openBrowser(this.context, ((GiftPack) this.item).giftPackCardCode);
        } else if (StringDecoder.decode(new byte[0], new byte[0]).equalsIgnoreCase(((GiftPack) this.item).giftPackType)) {
            WebViewFragment.launch(this.context, ((GiftPack) this.item).giftPackCardCode);
        } else if (StringDecoder.decode(new byte[0], new byte[0]).equalsIgnoreCase(((GiftPack) this.item).giftPackType)) {
            GiftDetailFragment.openGiftDetail(this.context, ((GiftPack) this.item).giftPackId);
        }
    }
}
