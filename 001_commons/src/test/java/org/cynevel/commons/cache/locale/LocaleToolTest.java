/*
 * Checks LocaleTool's locale parsing and its translation of dictionary, view and message entries
 * by the locale set in CommonContext.
 */
package org.cynevel.commons.cache.locale;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.Locale;

import org.cynevel.commons.cache.jedis.proxy.RedisCacheTest.Dict;
import org.cynevel.commons.cache.jedis.proxy.RedisCacheTest.Module;
import org.cynevel.commons.init.context.CommonContext;
import org.cynevel.commons.init.context.ContextParam;
import org.junit.After;
import org.junit.Test;

public class LocaleToolTest {

    @After
    public void clearContext() {
        // Clears the shared context so the locale set here cannot affect later tests.
        CommonContext.set(null);
    }

    @Test
    public void parsesLocalesAndTranslatesByModuleAndContextLocale() {
        assertEquals(Locale.SIMPLIFIED_CHINESE, LocaleTool.getLocale("zh_CN"));
        assertEquals(new Locale("en"), LocaleTool.getLocale("en"));
        // A blank code gives null.
        assertNull(LocaleTool.getLocale(" "));
        // The second code is used only when the first is null, so "en" wins over "fr".
        assertEquals(Locale.FRENCH, LocaleTool.getLocale(null, "fr"));
        assertEquals(Locale.ENGLISH, LocaleTool.getLocale("en", "fr"));

        ContextParam context = new ContextParam();
        context.setLocale(Locale.SIMPLIFIED_CHINESE);
        CommonContext.set(context);
        // Translation follows the locale placed in the context.
        assertEquals("male (zh)", LocaleTool.tranDict(Dict.SEX, "1"));

        context.setLocale(Locale.ENGLISH);
        assertEquals("Hello Ann", LocaleTool.tranView(Module.COMMON, "title", "Ann"));
        assertEquals("Plain", LocaleTool.tranView("common", "plain"));
        assertEquals("Saved 3 rows", LocaleTool.tranMessage(Module.COMMON, "saved", 3));
        // Without arguments, the {0} placeholder is left in the text.
        assertEquals("Saved {0} rows", LocaleTool.tranMessage("common", "saved"));
    }
}
