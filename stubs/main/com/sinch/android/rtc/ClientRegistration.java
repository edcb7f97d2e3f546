// Stand-in for the Sinch SDK's ClientRegistration. The app only names the type in a listener
// signature; the stand-in never asks for credentials, so it declares no members.
package com.sinch.android.rtc;

public interface ClientRegistration {
}
