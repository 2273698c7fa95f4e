/*
 * Uses the standard ResourceBundle lookup, so a missing bundle or key throws
 * MissingResourceException, and loaded bundles are cached.
 */
package org.cynevel.commons.lang.string;

import java.util.Locale;
import java.util.ResourceBundle;

/**
 * 国际化文本: 取类路径上资源包 i18n/{moduleCode}/{type}_{locale}.properties 中 key 对应的文本
 */
public class I18nTool {

    private I18nTool() {
    }

    public static String getLocalStr(String key, String moduleCode, String type, Locale locale) {
        return ResourceBundle.getBundle("i18n/" + moduleCode + "/" + type, locale).getString(key);
    }
}
