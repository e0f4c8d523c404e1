package app.view.home;

import app.common.core.view.base.PresenterContract;
import app.core.common.bean.common.version.VersionInfo;

/**
 * The home screen: the game's config, the update offer and the gift tool.
 */
public interface HomeView extends PresenterContract {
    void showUpdateDialog(VersionInfo model);

    void renderContent();

    void refreshTool();
}
