// Plain stand-in for the QQ sign-in SDK the app imports (no registry serves it): an error type
// the app's request listener names.
package com.tencent.open;

public class NetworkUnavailableException extends Exception {
}
