/*
 * Generates a random string of the given length from letters and digits through Commons Lang
 * RandomStringUtils.
 */
package org.cynevel.commons.lang.string;

import org.apache.commons.lang3.RandomStringUtils;

public class RandomStringTool {

    private RandomStringTool() {
    }

    public static String randomAlphanumeric(int count) {
        return RandomStringUtils.randomAlphanumeric(count);
    }
}
