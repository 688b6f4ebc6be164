// Stand-in for Vungle: told when SDK initialisation succeeds or fails.
package com.vungle.ads;

public interface InitializationListener {

    void onSuccess();

    void onError(VungleError vungleError);
}
