// Stand-in for the Sinch SDK's PushPair. The app only names it in CallListener signatures; the
// stand-in acts as managed push throughout and never asks the app to send a push.
package com.sinch.android.rtc;

public class PushPair {
}
