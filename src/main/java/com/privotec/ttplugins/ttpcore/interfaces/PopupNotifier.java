package com.privotec.ttplugins.ttpcore.interfaces;

/** The game's notifier that pauses its popups, handed in to TTPServiceManager. */
public interface PopupNotifier {

    enum Action {
        PAUSE
    }

    void requestPopupAction(Action action, String requester);
}
