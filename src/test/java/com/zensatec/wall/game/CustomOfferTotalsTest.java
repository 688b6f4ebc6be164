/*
 * Checks CustomOffer's arithmetic and formatting directly, without the app running: offer builds
 * one from awards and bonus strings, and each test reads the total and the formatted base, bonus
 * and total. The default locale is pinned to US before each test and restored after, so the
 * decimal points in the expected strings hold on any machine.
 */
package com.zensatec.wall.game;

import static org.junit.Assert.assertEquals;

import com.zensatec.wall.game.api.models.CustomOffer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import java.util.Locale;

/** CustomOffer's totals: awards plus a percentage bonus, and how base, bonus and total print. */
public class CustomOfferTotalsTest {

    private Locale saved;

    @Before
    public void usLocale() {
        saved = Locale.getDefault();
        Locale.setDefault(Locale.US);
    }

    @After
    public void restoreLocale() {
        Locale.setDefault(saved);
    }

    private static CustomOffer offer(String awards, String bonus) {
        CustomOffer offer = new CustomOffer();
        offer.setOfferAwards(awards);
        offer.setOfferBonus(bonus);
        return offer;
    }

    @Test
    public void bonusIsAPercentOfTheAwardsWithOrWithoutSign() {
        // All three spellings give 200 + 15% of 200 = 230, so the percent sign and surrounding
        // spaces do not matter.
        for (String bonus : new String[] {"15%", "15", " 15 % "}) {
            CustomOffer offer = offer("200", bonus);
            assertEquals(230.0, offer.getTotalPotential(), 1e-9);
            assertEquals("230", offer.getFormattedTotal());
            assertEquals("200", offer.getFormattedBase());
            assertEquals("15", offer.getFormattedBonusPercent());
        }
    }

    @Test
    public void unparseableValuesCountAsZero() {
        assertEquals(0.0, offer("lots", "10%").getTotalPotential(), 0);
        assertEquals("0", offer("lots", "10%").getFormattedBase());
        assertEquals(200.0, offer("200", "some%").getTotalPotential(), 0);
        assertEquals("0", offer("200", "some%").getFormattedBonusPercent());
        // Null awards with an empty bonus still format as 0.
        assertEquals("0", offer(null, "").getFormattedTotal());
    }

    @Test
    public void wholeValuesPrintBareAndFractionsWithTwoDecimals() {
        assertEquals("10.50", offer("10", "5%").getFormattedTotal());
        // 80 + 7.5% of 80 = 86, a whole value, so it prints bare, while the 7.5 bonus is
        // fractional and prints 7.50.
        assertEquals("86", offer("80", "7.5%").getFormattedTotal());
        assertEquals("7.50", offer("80", "7.5%").getFormattedBonusPercent());
        assertEquals("12.50", offer("12.5", "0").getFormattedBase());
    }
}
