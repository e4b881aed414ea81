/*
 * A HashSet under this library's name, with nothing added.
 */
package util;

import java.util.HashSet;

public class CollectionSet<E> extends HashSet<E> {
}
