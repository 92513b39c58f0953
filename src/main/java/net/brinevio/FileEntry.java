/*
 * One backed-up file's name, bytes, checksum and changed flag.
 */
package net.brinevio;

class FileEntry {
    byte[] data;
    String name;
    String checksum;
    boolean changed;
}
