package arcsoft.pssg.aplmakeupprocess.style;

import arcsoft.aisg.dataprovider.DataStyleParser;
import arcsoft.pssg.aplmakeupprocess.api.APLMakeupAppProvide;

/**
 * Default template identities: every template type uses "none.ini" as its empty template and has
 * no default template.
 */
public class APLMakeupTemplateIdentityConfigDefault implements APLMakeupAppProvide.APLMakeupTemplateIdentityConfig {

    @Override
    public String getEmptyTemplateIdentityByType(APLMakeupAppProvide.APLResTemplateType type) {
        return DataStyleParser.NONE_TEMPLATE_NAME;
    }

    @Override
    public String getDefaultTemplateIdentityByType(APLMakeupAppProvide.APLResTemplateType type) {
        return null;
    }
}
