/*
 * Registers an ARouter provider at "/partial/dynamicLink" whose init step does nothing.
 */
package com.jalsario.partial.deeplink;

import android.content.Context;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.android.arouter.facade.template.IProvider;

@Route(path = "/partial/dynamicLink")
public class DynamicLinkImp implements IProvider {

    @Override
    public void init(Context context) {

    }
}
