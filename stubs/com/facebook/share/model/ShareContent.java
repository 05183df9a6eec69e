// Stand-in for the Facebook share SDK (com.facebook.share.model), not served by the registry: the
// base of every shared content.
package com.facebook.share.model;

public abstract class ShareContent<P extends ShareContent<P, E>, E> {
}
