package unnamed

/**
 * The names under which the app uses Glide's own target and transition types.
 */
typealias SimpleImageTarget<Z> = com.bumptech.glide.request.target.SimpleTarget<Z>
typealias ImageTransition<R> = com.bumptech.glide.request.transition.Transition<R>
