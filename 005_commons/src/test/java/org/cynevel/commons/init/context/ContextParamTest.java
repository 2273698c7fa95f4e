/*
 * Tests ContextParam: a switched site id takes precedence over the plain one, and the log prefix
 * reflects what CommonContext holds for the thread. They also check that a blank operation key is
 * generated once and kept, and that the default locale comes from the commonConf bean. The context
 * is thread-local, so each test clears it afterwards.
 */
package org.cynevel.commons.init.context;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Locale;

import org.junit.After;
import org.junit.Test;
import org.springframework.context.support.ClassPathXmlApplicationContext;

public class ContextParamTest {

    @After
    public void clearContext() {
        // Without this reset, a context set in one test would leak into later tests on the same
        // thread.
        CommonContext.set(null);
    }

    @Test
    public void switchedSiteOverridesSite() {
        ContextParam param = new ContextParam();
        param.setSiteId(5);
        assertEquals(Integer.valueOf(5), param.getSiteId());
        param.setSwitchSiteId(7);
        assertEquals(Integer.valueOf(7), param.getSiteId());
    }

    @Test
    public void logPrefixCarriesTheCurrentContext() {
        // With no context set, getLogPrefix only fills in the arguments; with no arguments, the
        // pattern is returned unchanged.
        assertEquals("load x", new ContextParam().getLogPrefix("load {0}", "x"));
        assertEquals("load {0}", new ContextParam().getLogPrefix("load {0}"));

        ContextParam context = new ContextParam();
        context.setSiteParentId(1);
        context.setSiteUserId(2);
        context.setSiteId(3);
        context.setOpKey("op");
        CommonContext.set(context);
        assertEquals("1:2:3_3:127.0.0.1:guest|op load x", new ContextParam().getLogPrefix("load {0}", "x"));

        Operator operator = new Operator();
        operator.setOperator("admin");
        context.setOperator(operator);
        context.setDataSourceId(9);
        context.setUserIp("10.0.0.1");
        assertEquals("1:2:3_9:10.0.0.1:admin|op load", new ContextParam().getLogPrefix("load"));
    }

    @Test
    public void blankOpKeyIsGeneratedOnceFromTheTime() {
        ContextParam param = new ContextParam();
        String opKey = param.getOpKey();
        // Nine digits, and a second call returns the same value, so the key is created on first
        // use and then kept.
        assertTrue(opKey.matches("\\d{9}"));
        assertEquals(opKey, param.getOpKey());
    }

    @Test
    public void defaultLocaleComesFromCommonConf() {
        try (ClassPathXmlApplicationContext context = new ClassPathXmlApplicationContext("common-conf.xml")) {
            // Loading the XML defines the commonConf bean whose default locale a fresh
            // ContextParam picks up.
            assertEquals(Locale.SIMPLIFIED_CHINESE, new ContextParam().getLocale());
        }
    }
}
