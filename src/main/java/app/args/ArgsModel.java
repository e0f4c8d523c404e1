/*
 * Holds two string arguments that are read back from saved state and exposed through getters, on
 * top of a title-bar fragment typed with a presenter contract.
 */
package app.args;

import android.os.Bundle;

import app.core.common.StringDecoder;
import app.common.core.view.base.PresenterContract;
import app.ui.fragment.base.TitleBarFragment;

public class ArgsModel extends TitleBarFragment<PresenterContract> {
    private String firstArg;
    private String secondArg;

    public String getFirstArg() {
        return firstArg;
    }

    public String getSecondArg() {
        return secondArg;
    }

    @Override
    public void restoreState(Bundle savedInstanceState) {
        // The superclass runs first, and the two reads below use the savedState field rather than
        // the savedInstanceState parameter, so they rely on whatever state super leaves in that
        // field.
        super.restoreState(savedInstanceState);

        firstArg = savedState.getString(StringDecoder.decode(new byte[]{}, new byte[]{}));
        secondArg = savedState.getString(StringDecoder.decode(new byte[]{}, new byte[]{}));
    }
}
