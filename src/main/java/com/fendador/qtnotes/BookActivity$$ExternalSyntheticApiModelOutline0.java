/*
 * Declares an empty final class in this package with no members.
 */
package com.fendador.qtnotes;

public final /* synthetic */ class BookActivity$$ExternalSyntheticApiModelOutline0 {
}
