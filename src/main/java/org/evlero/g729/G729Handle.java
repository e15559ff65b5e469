/*
 * Holds a native pointer as a long, set to zero by the no-argument constructor.
 */
package org.evlero.g729;

public class G729Handle {
  private transient long swigCPtr;

  protected G729Handle() {
    this.swigCPtr = 0;
  }

  protected G729Handle(long cPtr, boolean cMemoryOwn) {
    swigCPtr = cPtr;
  }


}
