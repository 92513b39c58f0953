/*
 * Element subclass that adds nothing to Element's behaviour.
 */
package mojo;

public final class Placeholder2 extends Element {
}
