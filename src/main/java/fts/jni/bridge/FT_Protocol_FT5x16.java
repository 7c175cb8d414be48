/*
 * Uses the FT5x06 protocol unchanged and adds no members.
 */
package fts.jni.bridge;

public class FT_Protocol_FT5x16 extends FT_Protocol_FT5x06{
}
