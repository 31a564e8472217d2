/*
 * Declares no fields or methods; only the implicit default constructor exists.
 */
package app.stub;

public class EmptyStub {

}
