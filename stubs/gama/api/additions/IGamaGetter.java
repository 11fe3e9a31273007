package gama.api.additions;

import gama.api.runtime.scope.IScope;

/** Stand-in of the platform. */
public interface IGamaGetter {

	Object get(IScope scope, Object... a);

	interface Unary extends IGamaGetter {

		Object get(IScope scope, Object a);
		default Object get(IScope scope, Object... a) { return get(scope, a[0]); }
	}

	interface Binary extends IGamaGetter {

		Object get(IScope scope, Object a, Object b);
		default Object get(IScope scope, Object... a) { return get(scope, a[0], a[1]); }
	}

}
