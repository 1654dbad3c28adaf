// Stand-in for the Getui push SDK (not available here): the base class of the SDK's internal
// requests; the requests themselves are never sent.
package com.igexin.a.a.d;

public abstract class a_2 {
}
