package arcsoft.pssg.aplmakeupprocess.style;

import arcsoft.pssg.aplmakeupprocess.api.APLMakeupAppProvide;

/**
 * Default template color configuration: no template carries colors of its own.
 */
public class APLMakeupTemplateColorConfigDefault implements APLMakeupAppProvide.APLMakeupTemplateColorConfig {
}
