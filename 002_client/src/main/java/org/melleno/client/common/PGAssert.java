package org.melleno.client.common;

/*
 * TODO: To integrate with a mock testing framework or any other JUnit facility , create
 * a class that will throw the appropriate exception for the test environment vs the runtime
 * environment.  Create a strategy that could alter the constructor of the exception objects
 * for each of the assert operations. 
 */
public class PGAssert 
{
	public static String getAssertionFailurePrefix()
	{
		return "Assertion failed: ";
	}
	
	public static void assertNotNull(String message, Object obj)
	{
		if(obj == null) {
			throw new PGException(getAssertionFailurePrefix()+"[assertNotNull]  "+message);
		}		
	}
	
	public static void assertNull(String message, Object obj)
	{
		if(obj != null) {
			throw new PGException(getAssertionFailurePrefix()+"[assertNull]  "+message);
		}
	}
	
	public static void assertTrue(String message, boolean condition)
	{
		if(!condition) {
			throw new PGException(getAssertionFailurePrefix()+"[assertTrue]  "+message);
		}
	}
	
	public static void assertFalse(String message, boolean condition)
	{
		if(condition) {
			throw new PGException(getAssertionFailurePrefix()+"[assertFalse]  "+message);
		}
	}
	
	public static void assertEquals(String message, Object objToCompareAgainst, Object objToCompare)
	{
		if(objToCompareAgainst == null && objToCompare == null) return;
		if(objToCompareAgainst != null && objToCompareAgainst.equals(objToCompare)) return;
		
		throw new PGException(getAssertionFailurePrefix()+"[assertEquals: expected: <"+objToCompareAgainst+"> but was: <"+objToCompare+">]  "+message);
	}
	
	/*
	 * Overloaded helper methods that give a little bit of type safety in the intent of the assert
	 *  calls.  (Provides a narrowed interface for what object types can be asserted against for these common 
	 *  'guard' parameter evaluations.)
	 */
	public static void assertNotNullParameter(String message, Object obj)
	{
		assertNotNull(getAssertionFailurePrefix()+"Null parameter: "+message, obj);
	}
	
	public static void assertNotNullObject(String message, Object obj)
	{
		assertNotNull(getAssertionFailurePrefix()+"A required object was null or a method call unexpectedly returned null: "+message, obj);
	}
	
	public static void assertNonEmptyString(String message, String str)
	{
		if(!PGStringUtility.isNonEmptyString(str)) {
			throw new PGException(getAssertionFailurePrefix()+"String is neither null or empty: "+message);
		}		
	}
}
