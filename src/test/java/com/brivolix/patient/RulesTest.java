/*
 * Checks helper rules directly, with no screen: day numbers as Chinese numerals, price trimming,
 * version comparison and the WeChat payment signature. Each test gives fixed inputs and compares
 * exact outputs, so the tests share no state.
 */
package com.brivolix.patient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.brivolix.patient.util.AppUtils;
import com.brivolix.patient.util.StringUtil;
import com.brivolix.patient.wxapi.PayUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.TreeMap;

/** The rules that the jobs rest on: day numbers, prices, the version gate and the WeChat signature. */
@RunWith(RobolectricTestRunner.class)
public class RulesTest {

    @Test
    public void dayCountsReadAsChineseNumerals() {
        assertEquals("三", StringUtil.toHZ("3"));
        assertEquals("十", StringUtil.toHZ("10"));
        // Fifteen and twenty-one show both halves of the rule: "15" reads as ten then five with no
        // leading one, while "21" reads as two, ten, one.
        assertEquals("十五", StringUtil.toHZ("15"));
        assertEquals("二十一", StringUtil.toHZ("21"));
        assertEquals("九十", StringUtil.toHZ("90"));
    }

    @Test
    public void pricesLoseTheirTrailingZeros() {
        assertEquals("30", StringUtil.formatPrice("30.00"));
        assertEquals("12.5", StringUtil.formatPrice("12.50"));
        assertEquals("0", StringUtil.formatPrice("0.00"));
    }

    @Test
    public void versionsCompareNumberByNumber() {
        // "1.10.0" wins only if parts compare as numbers, since as text "1.10" sorts before "1.9";
        // the last case answers true when both agree on every shared part.
        assertTrue(AppUtils.isAppNewVersion("1.10.0", "1.9.0"));
        assertFalse(AppUtils.isAppNewVersion("1.0.0", "1.0.1"));
        assertTrue(AppUtils.isAppNewVersion("1.0", "1.0.0"));
    }

    @Test
    public void theWeChatSignSkipsEmptyValuesAndEndsWithTheKey() throws Exception {
        // The TreeMap keeps keys sorted, so they are signed as appid, noncestr, timestamp whatever
        // order they were put in, and the empty package value is left out.
        TreeMap<Object, Object> params = new TreeMap<>();
        params.put("timestamp", "1");
        params.put("appid", "wx1");
        params.put("package", "");
        params.put("noncestr", "abc");
        // MD5 of appid=wx1&noncestr=abc&timestamp=1&key=<the wx_api_key setting>
        assertEquals("52D522F0E15A97B91C0520A3E38FC511", PayUtils.createSign("UTF-8", params));
    }
}
