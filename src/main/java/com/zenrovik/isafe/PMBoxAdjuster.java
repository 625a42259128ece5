/*
 * Lets the owner of a PMBox accept or reject a proposed value; false keeps the old one.
 */
package com.zenrovik.isafe;

interface PMBoxAdjuster {
  boolean adjust(PMBox pmb, int curr);
}
