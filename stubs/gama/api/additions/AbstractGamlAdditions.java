package gama.api.additions;

import java.lang.reflect.Method;
import java.util.*;
import java.util.function.Function;

import gama.api.compilation.artefacts.IArtefact;
import gama.api.gaml.expressions.IExpression;
import gama.api.runtime.scope.IScope;
import gama.api.types.matrix.IMatrix;

/** Stand-in of the platform. */
public abstract class AbstractGamlAdditions {

	public static final boolean T = true, F = false;
	public static final String[] AS = {};
	public static final int[] AI = {};
	public static final Class<?> SC = IScope.class, IM = IMatrix.class, IE = IExpression.class, D = Double.class,
			B = Boolean.class, LI = List.class;
	private static final Map<String, Function<IArtefact, Object>> SYMBOLS = new HashMap<>();
	private static final Map<String, List<Map.Entry<Method, IGamaGetter>>> OPERATORS = new HashMap<>();

	public abstract void initialize() throws SecurityException, NoSuchMethodException;

	protected static String[] S(String... s) { return s; }
	protected static int[] I(int... i) { return i; }
	protected static String[] P(String... facets) { return facets; }
	protected static String _facet(String name, Object... rest) { return name; }
	protected void _constants(String[]... groups) {}

	/**
	 * Only the keywords and factory are kept here; the platform also records the facets, parents,
	 * contexts and flags used to validate symbols.
	 */
	protected void _symbol(String[] keywords, Class<?> c, int kind, boolean b1, boolean b2, boolean b3, boolean b4,
			boolean b5, boolean b6, boolean b7, boolean b8, String[] parents, int[] contexts, String[] facets,
			String omissible, Function<IArtefact, Object> factory) {
		for (var k : keywords) { SYMBOLS.put(k, factory); }
	}

	/**
	 * Only names, method and getter are kept here; the platform also records return type and other
	 * operator metadata.
	 */
	protected void _operator(String[] names, Method method, Object o, int[] ai, Class<?> type, boolean b1, int i1,
			int i2, int i3, int i4, IGamaGetter getter, boolean b2) {
		for (var n : names) { OPERATORS.computeIfAbsent(n, k -> new ArrayList<>()).add(Map.entry(method, getter)); }
	}

	public static Object create(String keyword, IArtefact description) {
		return SYMBOLS.get(keyword).apply(description);
	}

	public static Object call(IScope scope, String name, Object... operands) {
		for (var entry : OPERATORS.get(name)) {
			var types = entry.getKey().getParameterTypes();
			var args = operands.clone();
			var fits = types.length == args.length + 1;
			for (int i = 0; fits && i < args.length; i++) {
				if (args[i] instanceof IExpression e && types[i + 1] != IE) { args[i] = e.value(scope); }
				fits = types[i + 1].isInstance(args[i]);
			}
			if (fits) return entry.getValue().get(scope, args);
		}
		throw new IllegalArgumentException(name);
	}

}
