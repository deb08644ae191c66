/*
 * Orders entries by name with String.compareTo, so the order is case-sensitive: "Z" sorts before
 * "a".
 */
package net.dranelix.dontforgetpassword;

import java.util.Comparator;

import net.dranelix.dontforgetpassword.model.Model;

public class CompareNameAsc implements Comparator<Model> {
  @Override
  public int compare(Model o1, Model o2) {
    return o1.getName().compareTo(o2.getName());
  }
}
