/*
 * Feeds JSON snippets to NetInfoHandler.parseConfig and checks what it sets on a fresh NetInfo.
 * The checks cover whether the config is available, whether ads may show, the chosen ad account
 * and interval, and the recommended apps.
 */
package cn.wandersnail.bleutility

import cn.wandersnail.bleutility.entity.NetInfo
import cn.wandersnail.bleutility.model.NetInfoHandler
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test

class ConfigRulesTest : AppTest() {
    private fun parse(json: String) = NetInfo().also { NetInfoHandler.parseConfig(it, json) }

    /**
     * Builds a "common" member whose availableAds names an account index. The value "1" matches
     * the single account, and any other value matches none.
     */
    private fun common(availableAds: String) = """"common": {"availableAds": "$availableAds",
        "adAccounts": [{"index": 1, "adPlatform": "bytedance", "appid": "1"}], "showInterval": {"splash": 5}}"""

    @Test
    fun textThatIsNotJsonLeavesTheConfigUnavailable() {
        val netInfo = parse("not json")
        assertFalse(netInfo.available)
        assertTrue(netInfo.canShowAd)
    }

    @Test
    fun adsStayOnWithoutAdCtrlAndGoOffWithoutItsCommonPart() {
        assertTrue(parse("""{"minVersion": 1}""").canShowAd)
        assertFalse(parse("""{"adCtrl": {"xiaomi": {"canShow": true}}}""").canShowAd)
    }

    @Test
    fun aHiddenVersionOrAnUnknownAccountTurnsAdsOff() {
        // A hideVersions list that includes 1 turns ads off, while one listing 2 and 3 keeps them
        // on and picks the account and splash interval.
        assertFalse(parse("""{"adCtrl": {"xiaomi": {"hideVersions": "3,1"}, ${common("1")}}}""").canShowAd)
        val shown = parse("""{"adCtrl": {"xiaomi": {"hideVersions": "2,3"}, ${common("1")}}}""")
        assertTrue(shown.canShowAd)
        assertEquals("bytedance", shown.adAccount!!.adPlatform)
        assertEquals(5L, shown.adShowInterval!!.splash)
        val unknown = parse("""{"adCtrl": {${common("x")}}}""")
        assertFalse(unknown.canShowAd)
        assertNull(unknown.adAccount)
    }

    @Test
    fun recommendedAppsSkipThisAppAndEntriesWithoutLinks() {
        // Of the three entries, the one naming this app's own package and the one without markets
        // are dropped.
        val netInfo = parse("""{"apps": [
            {"packageName": "navovo.blehelper", "descriptionCn": "x", "markets": "xiaomi"},
            {"packageName": "com.example.a", "descriptionCn": "a"},
            {"packageName": "com.example.b", "descriptionCn": "b", "markets": "xiaomi"}]}""")
        assertEquals(listOf("com.example.b"), netInfo.recommendApps!!.map { it.packageName })
    }
}
