package com.zensatec.wall.game;

import static org.junit.Assert.assertEquals;

import com.google.firebase.messaging.FirebaseMessaging;
import com.zensatec.wall.game.firebase.FirebaseTokenManager;

import org.junit.Test;

/** With a stored session the messaging token is kept on the user by the server. */
public class FirebaseTokenManagerTest extends AppTestBase {

    @Test
    public void tokenReachesTheSignedInUser() throws Exception {
        String userid = signIn().getUserid();
        FirebaseTokenManager.sendTokenToServer(app);
        idleUntil(() -> backend.firebaseToken(userid) != null);
        assertEquals(FirebaseMessaging.getInstance().getToken().getResult(), backend.firebaseToken(userid));
    }
}
