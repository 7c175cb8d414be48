/*
 * Uses the FT8606 protocol unchanged, inheriting all its behavior.
 */
package fts.jni.bridge;

public class FT_Protocol_FT8716 extends FT_Protocol_FT8606 {
}
