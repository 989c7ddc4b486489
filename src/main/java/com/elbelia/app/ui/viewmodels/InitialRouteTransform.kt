package com.elbelia.app.ui.viewmodels


/**
 * Transform que siembra el state reactivo con los valores de settings
 * (visibilidad de la ruta, tipo de navegación, mapa oscuro, millas y meta
 * diaria en metros).
 */
internal class InitialRouteTransform(
    private val hideRoute: Boolean,
    private val navType: String,
    private val darkMap: Boolean,
    private val useMiles: Boolean,
    private val dailyMeters: Float,
) : (MapState) -> MapState {
    /**
     * showRoute is the inverse of hideRoute: hideRoute = true gives showRoute = false. The daily
     * goal is stored in meters even when useMiles is true.
     */
    override fun invoke(it: MapState) = it.copy(
        showRoute = !hideRoute,
        navigationType = navType,
        darkMap = darkMap,
        useMiles = useMiles,
        dailyGoalMeters = dailyMeters,
    )
}
