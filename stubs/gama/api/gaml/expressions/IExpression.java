package gama.api.gaml.expressions;

import gama.api.additions.AbstractGamlAdditions;
import gama.api.runtime.scope.IScope;

/** Stand-in of the platform. */
public interface IExpression {

	Object value(IScope scope);

	default String name() { return null; }

	default IExpression[] operands() { return null; }

	static IExpression variable(String name) {
		return new Named(name, scope -> scope.agent().get(name));
	}

	static IExpression operator(String name, IExpression... operands) {
		return new Named(name, scope -> AbstractGamlAdditions.call(scope, name, (Object[]) operands), operands);
	}

	record Named(String name, IExpression body, IExpression... operands) implements IExpression {

		public Object value(IScope scope) { return body.value(scope); }
	}

}
