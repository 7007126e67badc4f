// Stand-in for woyou.aidlservice.jiuiv5.ICallback (the Woyou/Sunmi printer service's AIDL callback, not served):
// only used as a parameter type; the app passes null.
package woyou.aidlservice.jiuiv5;

/**
 * Empty here, whereas the printer service's AIDL callback declares methods such as onRunResult and
 * onRaiseException.
 */
public interface ICallback {
}
