package app.metadata

import strings.StringDecoder

/** Checks if the function's name is one of the handled names and its parameters fit that name. */
private fun FunctionDescriptor.isNamedSpecially(): Boolean =
        when (name.b()) {
            // Two names match only with no parameters; the third must pass isFirstParameterMatch.
            StringDecoder.decode(28807), StringDecoder.decode(28805) -> valueParameters().isEmpty()
            StringDecoder.decode(28806) -> isFirstParameterMatch()
            else -> false
        }

/** Checks if the type of the function's first parameter is a class with the expected qualified name. */
private fun FunctionDescriptor.isFirstParameterMatch(): Boolean {
    // No parameter, a non-simple type or a non-class classifier gives false instead of throwing.
    val parameter = valueParameters().firstOrNull() ?: return false
    val parameterType = parameter.type as? SimpleType ?: return false
    val parameterTypeFqName = (parameterType.classifier() as? ClassDescriptor)?.fqName() ?: return false
    return parameterTypeFqName.b() == StringDecoder.decode(28804)
}

/**
 * Checks if [TypeSubstitute] reports empty and the descriptor is a function whose name and
 * parameters match [isNamedSpecially].
 */
val DeclarationDescriptor.IsFunctionalDescriptor: Boolean
    get() {
        // The is-check smart-casts before isNamedSpecially, which needs a FunctionDescriptor
        // receiver.
        return this.TypeSubstitute().isEmpty() && this is FunctionDescriptor &&
                this.isNamedSpecially()
    }
