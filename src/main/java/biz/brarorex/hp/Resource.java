/*
 * Named resource whose cleanup in releaseImpl runs at most once. release is synchronized and marks
 * the resource released only after releaseImpl returns, so a throwing releaseImpl can be retried.
 */
package biz.brarorex.hp;

import org.apache.log4j.Logger;

abstract class Resource
{
    private static final Logger logger = Logger.getLogger(Resource.class);

    private String _name;

    private boolean _released;

    Resource(final String name)
    {
        _name = name;
        logger.debug("creating " + _name);
    }

    abstract void releaseImpl() throws InterruptedException;

    final synchronized void release() throws InterruptedException
    {
        if (!_released)
        {
            logger.debug("releasing " + _name);
            releaseImpl();
            _released = true;
            logger.debug(_name + " released");
        }
    }
}
