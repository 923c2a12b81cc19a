package cn.obbetor.market.base.annotation;

/**
 * ThreadSafe: 当一个类已经很好地使用同步而成为线程安全时，需要使用这个标注告知开发人员，否则就可能出现好心办坏事的场面，
 * 明明出于安全考虑而使用了同步，却由于不知道该类已经是线程安全的而带来了无谓的性能开销。
 * <p/>
 * 示例：
 * <pre><code>
 * {@code @ThreadSafe</code>
 * <em>// User implementation omitted</em>
 * <code>public class Users {
 *      //...
 * }
 * </code>
 * </pre>
 */
public @interface ThreadSafe {
    boolean value() default true;
}
