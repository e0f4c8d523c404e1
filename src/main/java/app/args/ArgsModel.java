package app.args;

import android.os.Bundle;

import app.core.common.ByteStringDecoder;
import app.core.common.contract.base.PresenterContract;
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
        super.restoreState(savedInstanceState);

        secondArg = arguments.getString(ByteStringDecoder.decode(new byte[]{}, new byte[]{}));
    }
}
