/*
 * Turns locale strings into Locale objects and translates dictionary, view and message keys. Each
 * translation calls I18nTool with the key, a module code, a text category and the locale taken
 * from CommonContext. View and message texts are treated as MessageFormat patterns when arguments
 * are given.
 */
package org.cynevel.commons.cache.locale;

import java.text.MessageFormat;
import java.util.Locale;

import org.cynevel.commons.dict.IDictEnum;
import org.cynevel.commons.init.context.CommonContext;
import org.cynevel.commons.lang.ArrayTool;
import org.cynevel.commons.lang.string.I18nTool;
import org.cynevel.commons.lang.string.I18NType;
import org.cynevel.commons.lang.string.StringTool;
import org.cynevel.commons.support.IModule;

/**
 * 国际化工具类
 */
public class LocaleTool {
    private LocaleTool() {
    }

    /**
     * Splits only at the first underscore: "zh_CN" gives language "zh", country "CN";
     * "en_US_POSIX" gives country "US_POSIX". A null or blank input returns null.
     */
    public static Locale getLocale(String locale) {
        Locale l = null;
        if (StringTool.isNotBlank(locale)) {
            int pos = locale.indexOf("_");
            if (pos != -1) {
                l = new Locale(locale.substring(0, pos), locale.substring(pos + 1));
            } else {
                l = new Locale(locale);
            }
        }

        return l;
    }

    /**
     * Falls back to defaultLocale only when locale is blank, and still returns null when both are
     * blank.
     */
    public static Locale getLocale(String locale,String defaultLocale) {
        Locale l = getLocale(locale);
        if(l!=null){
            return l;
        }
        return getLocale(defaultLocale);
    }

    public static <M extends Enum & IModule, T extends Enum & IDictEnum> String tranDict(T dictType, String dictCode) {
        // The key joins dictionary type and code with a dot: type "gender", code "1" gives
        // "gender.1", looked up in the enum's module under the DICTS category.
        String i18nKey = dictType.getType() + "." + dictCode;
        return I18nTool.getLocalStr(
                i18nKey,
                dictType.getModule().getCode(),
                I18NType.DICTS.getCode(),
                CommonContext.get().getLocale());
    }

    public static <M extends Enum & IModule> String tranView(M module, String i18nKey, Object... args) {
        String messagePattern = I18nTool.getLocalStr(i18nKey, module.getCode(), I18NType.VIEWS.getCode(), CommonContext.get().getLocale());
        // With no arguments the raw text is returned unparsed. With arguments, MessageFormat rules
        // apply: single quotes escape, and braces mark placeholders.
        if (ArrayTool.isNotEmpty(args)) {
            return MessageFormat.format(messagePattern, args);
        }
        return messagePattern;
    }

    /**
     * Same lookup as the enum overload, but the module code is passed in directly.
     */
    public static String tranView(String moduleCode, String i18nKey, Object... args) {
        String messagePattern = I18nTool.getLocalStr(i18nKey, moduleCode, I18NType.VIEWS.getCode(), CommonContext.get().getLocale());
        if (ArrayTool.isNotEmpty(args)) {
            return MessageFormat.format(messagePattern, args);
        }
        return messagePattern;
    }

    /**
     * Same as tranView except that the text comes from the MESSAGES category.
     */
    public static <M extends Enum & IModule> String tranMessage(M module, String i18nKey, Object... args) {
        String messagePattern = I18nTool.getLocalStr(i18nKey, module.getCode(), I18NType.MESSAGES.getCode(), CommonContext.get().getLocale());
        if (ArrayTool.isNotEmpty(args)) {
            return MessageFormat.format(messagePattern, args);
        }
        return messagePattern;
    }

    public static String tranMessage(String moduleCode, String i18nKey, Object... args) {
        String messagePattern = I18nTool.getLocalStr(i18nKey, moduleCode, I18NType.MESSAGES.getCode(), CommonContext.get().getLocale());
        if (ArrayTool.isNotEmpty(args)) {
            return MessageFormat.format(messagePattern, args);
        }
        return messagePattern;
    }
}
