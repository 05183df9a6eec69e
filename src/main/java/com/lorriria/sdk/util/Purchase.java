package com.lorriria.sdk.util;

/** A purchase as the personal center holds it (the type of a field that is never read). */
public class Purchase {
}
