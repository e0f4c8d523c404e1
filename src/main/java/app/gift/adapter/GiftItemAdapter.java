/*
 * Binds GiftPack items into rows and picks one of three row layouts from a style string set on the
 * adapter. Each row view gets a GiftItemHolder that is handed this adapter.
 */
package app.gift.adapter;

import android.content.Context;
import android.view.View;

import com.ralrivia.danke.R;

import app.core.common.StringDecoder;
import gift.model.GiftPack;
import app.shared.core.widget.adapter.BaseViewHolderAdapter;
import app.shared.core.widget.adapter.ViewHolder;

public class GiftItemAdapter extends BaseViewHolderAdapter<GiftPack> {

    private String style;

    public void setStyle(String style){
        this.style = style;
    }

    @Override
    public int getItemLayout(Context context, int viewType) {
        // The style is read each time a layout is requested. A null style, or one that matches
        // neither decoded key (ignoring case), falls through to the default layout.
        if (style != null && StringDecoder.decode(new byte[]{65}, new byte[]{}).equalsIgnoreCase(style)){
            return R.layout.fragment_gift_item_2;
        } else if (style != null && StringDecoder.decode(new byte[]{22}, new byte[]{}).equalsIgnoreCase(style)){
            return R.layout.fragment_gift_item_4;
        }
        return R.layout.fragment_gift_item;
    }

    @Override
    public ViewHolder<GiftPack> createViewHolder(View view, int viewType) {
        return new GiftItemHolder(view, this);
    }
}
