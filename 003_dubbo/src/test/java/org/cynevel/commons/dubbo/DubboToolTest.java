package org.cynevel.commons.dubbo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.alibaba.dubbo.rpc.RpcContext;
import com.alibaba.dubbo.rpc.RpcException;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.cynevel.commons.init.context.AbstractBaseVo;
import org.cynevel.commons.init.context.CommonContext;
import org.cynevel.commons.init.context.ContextParam;
import org.cynevel.commons.init.context.Operator;
import org.cynevel.commons.support.CommonConf;
import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.context.ApplicationContext;

public class DubboToolTest {

    public interface Echo {
        Vo echo(Vo vo);
    }

    public static class Vo extends AbstractBaseVo {
        /**
         * Filled in on the provider and carried back in the reply.
         */
        String host;
    }

    public static class EchoImpl implements Echo {
        public Vo echo(Vo vo) {
            vo.host = RpcContext.getContext().getLocalHost();
            return vo;
        }
    }

    /**
     * Sites 3 and 4 are the ones the user may switch to, and 9 is the demo data source. The
     * assertions below are built on these lists.
     */
    public static class UserSites implements IUserSitesCacheResolver {
        public List<Integer> getSiteIds(ContextParam contextParam) {
            return Arrays.asList(3, 4);
        }

        public List<Integer> getSiteIds4Demo() {
            return Arrays.asList(9);
        }
    }

    private static ApplicationContext context;

    @BeforeClass
    public static void start() throws Exception {
        context = DubboTestEnv.start("dubbo-context.xml", Echo.class, new EchoImpl());
    }

    @AfterClass
    public static void stop() throws Exception {
        DubboTestEnv.stop();
    }

    @After
    public void clearContext() {
        CommonContext.set(null);
    }

    private static Vo call(ContextParam contextParam, Integer dataSourceId) {
        CommonContext.set(contextParam);
        Vo vo = new Vo();
        vo._setDataSourceId(dataSourceId);
        return DubboTool.getService(Echo.class).echo(vo);
    }

    /**
     * Site 1, user 7, operator op. userType decides whether the switch checks apply.
     */
    private static ContextParam user(String userType, Integer switchSiteId) {
        ContextParam contextParam = new ContextParam();
        contextParam.setSiteId(1);
        contextParam.setUserId(7);
        contextParam.setUserType(userType);
        contextParam.setSwitchSiteId(switchSiteId);
        contextParam.setOperator(new Operator());
        contextParam.getOperator().setOperator("op");
        return contextParam;
    }

    @Test
    public void getServiceCachesTheRemoteProxyUntilDestoryOrGivesTheLocalBean() {
        Echo echo = DubboTool.getService(Echo.class);
        // The versioned lookup with 1.0.0 gets the same cached proxy as the plain one.
        assertSame(echo, DubboTool.getService(Echo.class, "1.0.0"));
        assertTrue(echo.echo(new Vo()).host.startsWith("127.0.0."));

        CommonConf commonConf = context.getBean("commonConf", CommonConf.class);
        // Reset in finally so that the later assertions and tests go through the remote proxy
        // again.
        commonConf.setLocalService(true);
        try {
            assertSame(context.getBean("dubboLocalEcho"), DubboTool.getService(Echo.class));
        } finally {
            commonConf.setLocalService(false);
        }

        DubboTool.destory(); // waits 15 s for running consumers
        try {
            echo.echo(new Vo());
            fail("the destroyed proxy still answers");
        } catch (RpcException expected) {
        }
        // After destory, getService builds a new proxy instead of returning the old one.
        Echo fresh = DubboTool.getService(Echo.class);
        assertNotSame(echo, fresh);
        assertTrue(fresh.echo(new Vo()).host.startsWith("127.0.0."));
    }

    @Test
    public void consumerFilterPassesTheContextAndChecksSwitchedSitesAndDataSources() throws Exception {
        Vo vo = call(user("1", null), null);
        assertEquals(Integer.valueOf(7), vo._getContextParam().getUserId());
        // The operator is in a private field with no getter, so it is read by reflection.
        Field operator = AbstractBaseVo.class.getDeclaredField("_operator");
        operator.setAccessible(true);
        assertEquals("op", ((Operator) operator.get(vo)).getOperator());
        assertNull(vo._getDataSourceId());

        // The user's sites are [3, 4], so a switch to 3 becomes data source 3, and a switch to 5
        // sets nothing.
        assertEquals(Integer.valueOf(3), call(user("1", 3), null)._getDataSourceId()); // the user's site
        assertNull(call(user("1", 5), null)._getDataSourceId()); // not the user's site
        assertNull(call(user("1", null), 8)._getDataSourceId()); // neither the user's nor a demo data source
        assertEquals(Integer.valueOf(9), call(user("1", null), 9)._getDataSourceId()); // demo
        assertEquals(Integer.valueOf(8), call(user("5", null), 8)._getDataSourceId()); // user type may not switch

        ContextParam asDefault = user("1", null);
        asDefault.setSiteId(null); // parent, user and site ids as in new ContextParam()
        vo = call(asDefault, 8);
        // With no site id, no context reaches the provider, and the vo's data source 8 passes
        // through unchecked.
        assertNull(vo._getContextParam());
        assertEquals(Integer.valueOf(8), vo._getDataSourceId());
    }

    @Test
    public void datasourceLoadBalancePicksTheHostByDataSourceIdElseSpreads() {
        ContextParam contextParam = new ContextParam();
        contextParam.setDataSourceId(5);
        Set<String> hosts = new HashSet<String>();
        assertEquals("127.0.0.2", call(null, 3).host); // 3 % 2 = 1
        // 4 % 2 = 0 selects 127.0.0.1. The context's id gives 5 % 2 = 1, which selects 127.0.0.2.
        assertEquals("127.0.0.1", call(null, 4).host);
        assertEquals("127.0.0.2", call(contextParam, null).host);
        // With no id at all, 20 calls must reach both providers.
        for (int i = 0; i < 20; i++) {
            hosts.add(call(null, null).host);
        }
        assertEquals(2, hosts.size());
    }
}
