package mojo;

/**
 * Declares no members, so it is usable only as a type or a plain instance.
 */
public class Placeholder {
}
