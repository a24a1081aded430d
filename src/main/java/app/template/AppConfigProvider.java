/*
 * Supplies the makeup code's context and base locations: the application instance as the context,
 * PathConfig's template directory as the local root, and three ServerAddress-built bases that
 * MakeupResources uses as key prefixes for style, resource and hair-colour files.
 */
package app.template;

import android.content.Context;

import app.config.PathConfig;
import app.config.ServerAddress;

import com.jalsario.video.app.VideoApplication;

public class AppConfigProvider implements MakeupConfigProvider {

    @Override
    public Context getContext() {
        return VideoApplication.getInstance();
    }

    @Override
    public String getStyleDir() {
        return ServerAddress.of("https://content.example/makeuphairs/aphone/list/");
    }

    @Override
    public String getTemplateDir() {
        return PathConfig.templateDir;
    }

    @Override
    public String getResourceDir() {
        return ServerAddress.of("https://content.example/makeupstyles/aphone/content/");
    }

    @Override
    public String getCacheDir() {
        return ServerAddress.of("https://content.example/makeuphairs/aphone/list/color/");
    }
}
