/*
 * Passes a fixed list of help video addresses, one at a time and in a fixed order, to
 * HelpVideoView.showHelp. There is no state and no return value, and what showHelp does with each
 * address decides the effect.
 */
package app.config;

import app.help2.HelpVideoView;

public class HelpVideoPreloader {
    /**
     * Makes fifteen calls in total. The first fourteen share one directory and differ only in file
     * name, while the last points to a separate directory with a generated file name. Adding a
     * video means adding one more call, and calls run in the order written.
     */
    public static void preloadHelpVideos() {
        HelpVideoView.showHelp("https://content.facestudio.example/resources/static/video/20241113/helpVideo/animation_help.mp4");
        HelpVideoView.showHelp("https://content.facestudio.example/resources/static/video/20241113/helpVideo/auto_ch2_help.mp4");
        HelpVideoView.showHelp("https://content.facestudio.example/resources/static/video/20241113/helpVideo/brighten_help.mp4");
        HelpVideoView.showHelp("https://content.facestudio.example/resources/static/video/20241113/helpVideo/enhance_help.mp4");
        HelpVideoView.showHelp("https://content.facestudio.example/resources/static/video/20241113/helpVideo/expression.mp4");
        HelpVideoView.showHelp("https://content.facestudio.example/resources/static/video/20241113/helpVideo/eye_color_help.mp4");
        HelpVideoView.showHelp("https://content.facestudio.example/resources/static/video/20241113/helpVideo/eye_reflection_help.mp4");
        HelpVideoView.showHelp("https://content.facestudio.example/resources/static/video/20241113/helpVideo/eyebrow_pop.mp4");
        HelpVideoView.showHelp("https://content.facestudio.example/resources/static/video/20241113/helpVideo/facepaint_pop.mp4");
        HelpVideoView.showHelp("https://content.facestudio.example/resources/static/video/20241113/helpVideo/foundationpro_help.mp4");
        HelpVideoView.showHelp("https://content.facestudio.example/resources/static/video/20241113/helpVideo/frames.mp4");
        HelpVideoView.showHelp("https://content.facestudio.example/resources/static/video/20241113/helpVideo/lip_liner_pop.mp4");
        HelpVideoView.showHelp("https://content.facestudio.example/resources/static/video/20241113/helpVideo/pro_template_help.mp4");
        HelpVideoView.showHelp("https://content.facestudio.example/resources/static/video/20241113/helpVideo/stickers_help.mp4");
        HelpVideoView.showHelp("https://content.facestudio.example/resources/other-static/20250319/0807b748-d660-4df5-9707-880acaa2d35e.mp4");
    }
}
