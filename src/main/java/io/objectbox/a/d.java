/*
 * Static helpers that pass values to the builder `a`, each under a fixed slot index from 0 to 7
 * with a default of 0. There is also a call that passes 8 to the builder, and one that returns the
 * builder's int result.
 */
package io.objectbox.a;

import com.google.a.a;
import com.google.a.c;

public final class d extends c {
  public static void a(a builder) { builder.f(8); }
  public static void a(a builder, int offset) { builder.d(0, offset, 0); }
  /**
   * The cast keeps only the low 32 bits of the long, so an id of 0x1_0000_0002 is passed as 2.
   */
  public static void a(a builder, long id) { builder.b(3, (int)id, 0); }
  public static int b(a builder) { return builder.e(); }
  public static void b(a builder, int id) { builder.c(1, id, 0); }
  /**
   * The short cast wraps values above 32767, so 70000 is passed as 4464.
   */
  public static void c(a builder, int id) { builder.a(2, (short)id, 0); }
  public static void d(a builder, int id) { builder.d(4, id, 0); }
  public static void e(a builder, int id) { builder.c(5, id, 0); }
  public static void f(a builder, int id) { builder.c(6, id, 0); }
  public static void g(a builder, int id) { builder.c(7, id, 0); }
}
