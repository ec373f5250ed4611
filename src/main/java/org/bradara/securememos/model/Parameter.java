/*
 * Holds an immutable pair of strings, value and algorithm, compared and hashed by content.
 * Constructor arguments that are left out default to empty strings, and copyDefault picks each
 * field from either the given arguments or the original before copy builds the new instance.
 */
package org.bradara.securememos.model;

public final class Parameter
{
	public final String getValue ()
	{
		return value;
	}

	public final String getAlgorithm ()
	{
		return algorithm;
	}

	public Parameter ()
	{
		this ("", "");
	}

	public Parameter (String value)
	{
		this (value, "");
	}

	public Parameter (String value, String algorithm)
	{
		this.value = value;
		this.algorithm = algorithm;
	}

	public final Parameter copy (String value, String algorithm)
	{
		return new Parameter (value, algorithm);
	}

	// Copies the parameter; each field whose bit is set in mask is taken from the original.
	public static Parameter copyDefault (Parameter parameter, String value, String algorithm, int mask,
										  Object marker)
	{
		// Bit 1 keeps the original value and bit 2 the original algorithm; e.g. mask 1 with
		// algorithm "x" gives the original value paired with "x", while mask 3 ignores both
		// arguments.
		if ((mask & 1) != 0)
		{
			value = parameter.value;
		}

		if ((mask & 2) != 0)
		{
			algorithm = parameter.algorithm;
		}

		return parameter.copy (value, algorithm);
	}

	public String toString ()
	{
		return "Parameter(value=" + this.value + ", algorithm=" + this.algorithm + ")";
	}

	public int hashCode ()
	{
		// A null field counts as 0, so a Parameter whose fields are both null hashes to 0.
		return (value != null ? value.hashCode () : 0) * 31 +
				(algorithm != null ? algorithm.hashCode () : 0);
	}

	public boolean equals (Object other)
	{
		if (this != other)
		{
			if (other instanceof Parameter)
			{
				Parameter parameter = (Parameter) other;
				if ((value == null ? parameter.value == null : value.equals (parameter.value)) &&
						(algorithm == null ? parameter.algorithm == null : algorithm.equals (parameter.algorithm)))
				{
					return true;
				}
			}

			return false;
		}
		else
		{
			return true;
		}
	}

	private final String value;
	private final String algorithm;
}
