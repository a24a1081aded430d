/*
 * Final subclass of BaseStore that adds no members of its own.
 */
package model;

public final class DefaultStore extends BaseStore {
}
