package com.galvetor.noticekeeplive;

interface GuardAidl {
    void wakeUp(String title, String discription, int iconRes);
}
