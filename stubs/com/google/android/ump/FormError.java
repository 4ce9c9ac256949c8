// Stand-in for the User Messaging Platform (com.google.android.ump; not served here, ad services are not rebuilt).
package com.google.android.ump;

/**
 * Lacks UMP's getErrorCode and getMessage.
 */
public class FormError {
}
