/*
 * Starts the cache initializer when a Spring application context finishes refreshing, ignoring
 * child contexts so nested contexts do not trigger it again. The initializer arrives through the
 * setter, before any event is handled.
 */
package org.cynevel.commons.init.context;

import org.cynevel.commons.cache.core.CacheInitializer;
import org.springframework.context.ApplicationListener;
import org.springframework.context.event.ContextRefreshedEvent;

/**
 *
 * @see org.springframework.context.ApplicationListener
 * @see org.springframework.context.event.ContextRefreshedEvent
 */
public class ContextRefreshListener implements ApplicationListener<ContextRefreshedEvent> {

    /**
     * Stays null until the setter runs, so a root refresh before then fails on the init call.
     */
    private CacheInitializer cacheInitializer;

    @Override
    public void onApplicationEvent(ContextRefreshedEvent event) {
        //init only once, when the root context is refreshed.
        if (event.getApplicationContext().getParent() == null) {
            cacheInitializer.init();
        }
    }


    public void setCacheInitializer(CacheInitializer cacheInitializer) {
        this.cacheInitializer = cacheInitializer;
    }

}
