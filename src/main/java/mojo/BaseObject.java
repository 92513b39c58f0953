package mojo;

/**
 * Declares no members but citrus, so it is usable only as a type or a plain instance.
 */
public class BaseObject {
    public void citrus() {
    }
}
