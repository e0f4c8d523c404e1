/*
 * Adds flags for a title bar, content and a loading state, all true by default, and restores them
 * from a saved Bundle. getTitleLayout returns the title layout only while the title flag is set.
 */
package app.ui.fragment.base;

import android.os.Bundle;

import com.ralrivia.danke.R;

import app.core.common.StringDecoder;
import app.common.core.view.base.PresenterContract;

public class TitleBarFragment<M extends PresenterContract> extends ContextFragment<M> {

    public boolean hasTitle   = true;
    public boolean hasContent = true;
    public boolean hasLoading = true;

    public int getTitleLayout() {
        if (hasTitle) {
            return R.layout.actionbar_title_layout;
        }
        // Zero means no title layout.
        return 0;
    }

    public void setLoading(boolean has) {
        hasLoading = has;
    }

    public void setHasTitle(boolean has) {
        hasTitle = has;
    }

    public boolean getContent() {
        return hasContent;
    }

    public boolean isLoading() {
        return hasLoading;
    }

    public boolean getHasTitle(){
        return hasTitle;
    }

    @Override
    public void restoreState(Bundle savedInstanceState) {
        super.restoreState(savedInstanceState);
        // The &= keeps a title that setHasTitle already turned off, while the content and loading
        // flags below are overwritten, each defaulting to true when absent.
        hasTitle &= savedInstanceState.getBoolean(StringDecoder.decode(new byte[]{}, new byte[]{}), true);
        hasContent = savedInstanceState.getBoolean(StringDecoder.decode(new byte[]{}, new byte[]{}), true);
        hasLoading = savedInstanceState.getBoolean(StringDecoder.decode(new byte[]{}, new byte[]{}), true);
    }
}
