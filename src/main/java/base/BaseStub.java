package base;

/**
 * Base of stub objects that carry no state of their own; subclasses add what they need.
 */
public abstract class BaseStub {
}
