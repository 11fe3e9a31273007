package gama.api.compilation.artefacts;

import java.util.Map;

import gama.api.gaml.expressions.IExpression;

/** Stand-in of the platform. */
public record IArtefact(Map<String, IExpression> facets, IArtefact... children) {

	public IExpression getFacet(String name) { return facets.get(name); }

}
