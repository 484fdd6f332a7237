/*
 * Checks each portal protocol that PortalLoginManager picks from the network the device is
 * connected to. connectTo sets the SSID and access point, and a CarrierPortals of a given Kind
 * answers as the portal. Then login and the static logoutCurrentPortal are called. Each protocol
 * runs through a wrong account, the right one, a logout, and a logout after moving to another
 * access point of the same SSID, which must still reach the portal of the login.
 */
package com.lorleza.wlan.sdk.portal;

import static com.lorleza.wlan.sdk.SdkTestSupport.BSSID;
import static com.lorleza.wlan.sdk.SdkTestSupport.CMCC;
import static com.lorleza.wlan.sdk.SdkTestSupport.HOTEL;
import static com.lorleza.wlan.sdk.SdkTestSupport.OTHER_AP;
import static com.lorleza.wlan.sdk.SdkTestSupport.TELECOM;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.lorleza.wlan.sdk.SdkTestSupport;
import com.lorleza.wlan.sdk.api.ResultCode;
import com.lorleza.wlan.sdk.config.Constants;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.CarrierPortals;
import standin.CarrierPortals.Kind;
import standin.StandIn;

/** Each portal protocol as PortalLoginManager picks it for the network the device is on. */
@RunWith(RobolectricTestRunner.class)
public class PortalHandlersTest {
    private SdkTestSupport sdk;
    private final PortalLoginManager manager = PortalLoginManager.getInstance();

    @Before
    public void setUp() throws Exception {
        sdk = new SdkTestSupport();
        sdk.register();
    }

    @After
    public void tearDown() throws Exception {
        sdk.stop();
    }

    @Test
    public void cmccTextProtocol() throws Exception {
        sdk.connectTo(CMCC, BSSID);
        // A portal built with other account values answers the SDK's login with AccountError; the
        // one from sdk.portal then accepts it.
        new CarrierPortals(Kind.CMCC, "cmccuser", "another", Constants.SIGN_KEY, Constants.TOKEN_KEY);
        assertEquals(ResultCode.AccountError, manager.login(LoginType.NormalType));
        CarrierPortals portal = sdk.portal(Kind.CMCC);
        assertEquals(ResultCode.Success, manager.login(LoginType.NormalType));
        // A login while the portal is already online gives AlreadyLogin, not a second Success.
        assertEquals(ResultCode.AlreadyLogin, manager.login(LoginType.NormalType));
        assertEquals(ResultCode.Success, PortalLoginManager.logoutCurrentPortal());
        assertFalse(portal.online);
        // logged in, then on another access point of the network: the logout of the login
        assertEquals(ResultCode.Success, manager.login(LoginType.NormalType));
        // Moving to OTHER_AP after the login changes the current BSSID, yet the logout still takes
        // the portal offline.
        sdk.connectTo(CMCC, OTHER_AP);
        assertEquals(ResultCode.Success, PortalLoginManager.logoutCurrentPortal());
        assertFalse(portal.online);
    }

    @Test
    public void chinaTelecomWisprXml() throws Exception {
        sdk.connectTo(TELECOM, BSSID);
        new CarrierPortals(Kind.TELECOM, "ctuser", "another", Constants.SIGN_KEY, Constants.TOKEN_KEY);
        // Same order as the CMCC test: an account error first, then the matching portal, a login,
        // a logout, and a logout after the move.
        assertEquals(ResultCode.AccountError, manager.login(LoginType.NormalType));
        CarrierPortals portal = sdk.portal(Kind.TELECOM);
        assertEquals(ResultCode.Success, manager.login(LoginType.NormalType));
        assertTrue(portal.online);
        assertEquals(ResultCode.Success, PortalLoginManager.logoutCurrentPortal());
        assertFalse(portal.online);
        assertEquals(ResultCode.Success, manager.login(LoginType.NormalType));
        sdk.connectTo(TELECOM, OTHER_AP);
        assertEquals(ResultCode.Success, PortalLoginManager.logoutCurrentPortal());
        assertFalse(portal.online);
        // carrier 25's WISPr client on the same portal logs out at the LogoffURL of its login
        sdk.connectTo(HOTEL, BSSID);
        // The login and logout on HOTEL are checked against the same TELECOM portal object.
        assertEquals(ResultCode.Success, manager.login(LoginType.NormalType));
        assertEquals(ResultCode.Success, PortalLoginManager.logoutCurrentPortal());
        assertFalse(portal.online);
    }

    @Test
    public void jsonPortals() throws Exception {
        // a CMCC network whose page names portal.jhtml takes the iWifi JSON login
        sdk.connectTo(CMCC, BSSID);
        // The Kind.IWIFI portal answers the JSON login here, and the single logout is counted.
        CarrierPortals portal = sdk.portal(Kind.IWIFI);
        assertEquals(ResultCode.Success, manager.login(LoginType.NormalType));
        assertTrue(portal.online);
        assertEquals(ResultCode.Success, PortalLoginManager.logoutCurrentPortal());
        assertEquals(1, portal.logouts);
        // a portal page answered with 511 is none the login reads: nothing is posted (no second logout)
        StandIn.handle(80, "/generate_204", exchange -> StandIn.reply(exchange, 511, "text/html",
                "<html><a href=\"http://api.iwififree.com:8010/wifiPortal/portal.jhtml\">log in</a></html>".getBytes()));
        assertEquals(ResultCode.PortalLoginFailed, manager.login(LoginType.NormalType));
        assertEquals(1, portal.logouts);
        sdk.connectTo("Shop", BSSID);
        portal = sdk.portal(Kind.LINKWIFI);
        // Shop and Campus use TokenType logins, answered by the LINKWIFI and CGI portals.
        assertEquals(ResultCode.Success, manager.login(LoginType.TokenType));
        assertTrue(portal.online);
        sdk.connectTo("Campus", BSSID);
        portal = sdk.portal(Kind.CGI);
        assertEquals(ResultCode.Success, manager.login(LoginType.TokenType));
        assertTrue(portal.online);
    }
}
